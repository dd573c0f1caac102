/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.function;

import kd.bos.entity.formula.ExpressionContext;

/** A function that expressions call by its name: the host calls getInstance(context).call(args). */
public interface BOSUDFunction {

    String getName();

    BOSUDFunction getInstance(ExpressionContext context);

    Object call(Object... args);
}
