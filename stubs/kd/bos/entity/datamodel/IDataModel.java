/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.datamodel;

/** The data behind a form. */
public interface IDataModel {
}
