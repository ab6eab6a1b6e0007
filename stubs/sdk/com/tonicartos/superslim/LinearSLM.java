package com.tonicartos.superslim;

/**
 * Stand-in for SuperSLiM's LinearSLM (com.tonicartos.superslim): the id of a one-column section.
 */
public class LinearSLM {
    public static final int ID = 1;
}
