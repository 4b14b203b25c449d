/*
 * Fixed set of form text-field kinds, each holding a numeric id and a readable label. Ids run from
 * 0 to 9 in declaration order, so each constant's id equals its ordinal.
 */
package com.pelnonix.android.ypmobile.enums;

public enum FormEditTextType {

    DEFAULT(0, "Default"),
    FIRST_NAME(1, "first name"),
    LAST_NAME(2, "last name"),
    ZIP_CODE(3, "ZIP Code"),
    EMAIL(4, "email address"),
    PASSWORD(5, "password"),
    ADDRESS(6, "address"),
    CITY_STATE(7, "city,state"),
    PASSWORD_CURRENT(8, "current password"),
    PASSWORD_NEW(9, "new password");

    private int id;

    private String name;

    private FormEditTextType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
