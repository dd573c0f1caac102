/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.dataentity.entity;

/** A display text; the stand-in has one language. */
public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
