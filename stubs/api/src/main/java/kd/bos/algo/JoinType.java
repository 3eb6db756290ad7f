/* Stand-in (host platform): how two DataSets are joined. */
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT
}
