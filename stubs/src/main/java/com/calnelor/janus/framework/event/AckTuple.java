/*
 * Stand-in for the Janus framework's AckTuple: a listener's answer (accepted?, text).
 */
package com.calnelor.janus.framework.event;

public class AckTuple<A, B> {
    private final A first;
    private final B second;

    public AckTuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
