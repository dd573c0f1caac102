package kd.bos.ext.mmc.operation.validator;

import java.util.Set;

/**
 * One dimension config of a bill: its domain and the dimensions it keeps.
 */
public class ConfigEntryEntity {

    private Long domain;

    private Set<String> fields;

    public Long getDomain() {
        return domain;
    }

    public void setDomain(Long domain) {
        this.domain = domain;
    }

    public Set<String> getFields() {
        return fields;
    }

    public void setFields(Set<String> fields) {
        this.fields = fields;
    }
}
