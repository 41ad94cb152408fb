package com.jalmelor.mobiledispatch.datamodel;

/** Finds a column in the "Name=value;" text that the service sends for a record. */
final class ColumnText {

    private ColumnText() {
    }

    /**
     * The position of "Name=" in the text, or -1. A match at the end of a longer name, as StatusID
     * in InventoryStatusID, is passed over.
     */
    static int indexOf(String text, String column) {
        int position = text.indexOf(column + "=");
        while (position > 0 && Character.isLetterOrDigit(text.charAt(position - 1))) {
            position = text.indexOf(column + "=", position + 1);
        }
        return position;
    }
}
