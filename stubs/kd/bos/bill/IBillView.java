/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.bill;

import kd.bos.entity.datamodel.IBillModel;
import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

    @Override
    IBillModel getModel();
}
