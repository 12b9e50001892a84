package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

/**
 * A plain attribute that holds whatever elements are set on it.
 */
public class GenericAttribute extends Attribute {

    public GenericAttribute() {
        super();
    }

    public Attribute duplicate() {
        return new GenericAttribute(this);
    }

    private GenericAttribute(GenericAttribute attribute) {
        super(attribute);
    }
}
