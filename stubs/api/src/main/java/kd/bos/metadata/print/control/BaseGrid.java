/* Stand-in (host platform): a grid of an old print template: its children are columns and rows; merged cell blocks by index. */
package kd.bos.metadata.print.control;

import java.util.List;
import java.util.Map;

public class BaseGrid extends BaseContainer<Object> {
    private List<Map<String, Integer>> mergeBlocks;

    /** The merged blocks: {"left": first column, "right": last column, "top": first row, "bottom": last row}. */
    public List<Map<String, Integer>> getMergeBlocks() {
        return mergeBlocks;
    }

    public void setMergeBlocks(List<Map<String, Integer>> mergeBlocks) {
        this.mergeBlocks = mergeBlocks;
    }
}
