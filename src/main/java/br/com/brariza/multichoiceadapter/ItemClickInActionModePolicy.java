/*
 * Enum of two choices, SELECT and OPEN, for an item click.
 */
package br.com.brariza.multichoiceadapter;

public enum ItemClickInActionModePolicy {
    SELECT,
    OPEN;
}
