/*
 * One selectable option: a display name with a numeric id.
 */
package com.solnevel.property.pro.post.model;

import java.io.Serializable;

public class SingleChoice implements Serializable {

    private static final long serialVersionUID = -6159912469375652186L;

    private String name;
    private int id;

    public SingleChoice() {
    }

    /**
     * An id-only instance is enough to use as a lookup key, because equality ignores the name.
     */
    public SingleChoice(int id) {
        this.id = id;
    }

    public SingleChoice(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * Equality and hash use only the id. So new SingleChoice(3) equals a choice with any name and
     * id 3, which lets list indexOf find choices by id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SingleChoice that = (SingleChoice) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
