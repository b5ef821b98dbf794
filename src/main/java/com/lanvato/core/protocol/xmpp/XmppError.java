package com.lanvato.core.protocol.xmpp;

/**
 * Holds either a numeric code with an optional Type, or a condition with an optional message.
 * Fields that are not set stay 0 or null.
 */
public class XmppError {
    private String condition;
    private String message;
    private int code;
    private Type type;

    /**
     * Creates an XMPP error
     */
    public XmppError(int code) {
        super();
        this.code = code;
    }

    /**
     * Creates an XMPP error
     */
    public XmppError(int code, Type type) {
        super();
        this.code = code;
        this.type = type;
    }

    /**
     * Creates an XMPP error
     */
    public XmppError(String condition) {
        this(condition, null);
    }

    /**
     * Creates an XMPP error.
     */
    public XmppError(String condition, String message) {
        super();
        this.condition = condition;
        this.message = message;
    }

    /**
     * Returns the error code.
     * 
     * @return the error code.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Returns the specific error condition.
     * 
     * @return the specific error condition.
     */
    public String getCondition() {
        return this.condition;
    }
    
    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * Returns the message describing the error, or <tt>null</tt> if there
     * is no error message.
     * 
     * @return the message describing the error, or <tt>null</tt> if there
     *      is no error message.
     */
    public String getMessage() {
        return message;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The general category of an XMPP error.
     */
    public static class Type {

        public static final Type WAIT = new Type("wait");

        public static final Type CANCEL = new Type("cancel");

        public static final Type MODIFY = new Type("modify");

        public static final Type AUTH = new Type("auth");

        public static final Type CONTINUE = new Type("continue");

        /**
         * Matches after toLowerCase(), so "Cancel" gives CANCEL. Returns null for a null or
         * unknown name.
         */
        public static Type fromString(String type) {
            if (type == null) {
                return null;
            }
            type = type.toLowerCase();
            if (WAIT.toString().equals(type)) {
                return WAIT;
            } else if (CANCEL.toString().equals(type)) {
                return CANCEL;
            } else if (MODIFY.toString().equals(type)) {
                return MODIFY;
            } else if (AUTH.toString().equals(type)) {
                return AUTH;
            } else if (CONTINUE.toString().equals(type)) {
                return CONTINUE;
            }
            return null;
        }

        private String value;

        /**
         * An instance built here is not one of the constants, so == against them is false even
         * when the value matches.
         */
        public Type(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
