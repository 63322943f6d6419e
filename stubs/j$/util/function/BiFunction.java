/*
 * Stand-in, not app code: j$.util.function.BiFunction is made by Android's library desugaring
 * (the backport of java.util.function.BiFunction) and no served jar holds it. Only the member the
 * app calls.
 */
package j$.util.function;

public interface BiFunction {
    Object apply(Object t, Object u);
}
