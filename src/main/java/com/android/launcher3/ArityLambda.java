package com.android.launcher3;

/**
 * Base of function objects; keeps the number of arguments the function takes.
 */
public abstract class ArityLambda {
    public final int arity;

    public ArityLambda(int arity) {
        this.arity = arity;
    }
}
