/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.entity.formula;

/** What an expression is evaluated in; the functions here read nothing from it. */
public class ExpressionContext {
}
