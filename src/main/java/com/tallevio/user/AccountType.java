package com.tallevio.user;

/**
 * How the account was made. Stored in the user's accountType column under its value.
 */
public enum AccountType {
    unknown(null),
    native_("native"),
    facebook("facebook");

    private final String value;

    AccountType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return the type stored under this value; unknown for none or an unknown one
     */
    public static AccountType fromValue(String value) {
        for (AccountType type : values()) {
            if (type.value != null && type.value.equals(value)) {
                return type;
            }
        }
        return unknown;
    }
}
