/*
 * Kinds of SQL statement passed to executeSql with each statement's text.
 */
package database;

public enum SqlOperation {
    kINSERT,
    kUPDATE,
    kSELECT,
    kDELETE,
    kCOMMAND;
}
