/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    List<ListSelectedRow> getSelectedRows();
}
