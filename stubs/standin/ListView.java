/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;

/** A list of an entity with some rows selected. */
public class ListView extends FormView implements IListView {

    private final List<ListSelectedRow> selectedRows = new ArrayList<>();

    public ListView(String entityId, List<?> selectedPks) {
        super(entityId, showParameter(entityId));
        for (Object pk : selectedPks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    @Override
    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }

    static FormShowParameter showParameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }
}
