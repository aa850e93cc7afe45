/*
 * Two sort directions whose constant names read as the SQL keywords.
 */
package ir.miraria.library.database.model;

/**
 * Sort direction; the name is used as is in an ORDER BY clause.
 */
public enum OrderType {
    ASC,
    DESC
}
