/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package standin;

import kd.bos.bill.IBillView;
import kd.bos.entity.datamodel.IBillModel;

/** A bill form showing one bill. */
public class BillView extends FormView implements IBillView {

    private final IBillModel model;

    public BillView(String entityId, Object pk) {
        super(entityId, ListView.showParameter(entityId));
        this.model = () -> pk;
    }

    @Override
    public IBillModel getModel() {
        return model;
    }
}
