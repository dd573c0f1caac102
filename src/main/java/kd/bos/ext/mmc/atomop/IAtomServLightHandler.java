package kd.bos.ext.mmc.atomop;

import java.util.List;

import kd.bos.entity.plugin.IOperationServicePlugIn;

/**
 * Creates the workers configured for a bill's operation.
 */
public interface IAtomServLightHandler {

    List<IOperationServicePlugIn> createWorker(String billid, String opnum);
}
