/*
 * Table-of-contents entry for one chapter, holding an id, a name and a free type code, with
 * equality and hashing based on the chapter id alone.
 */
package jb.activity.mbook.bean.new1;

public class Dir {
    private int chap_id;
    private String chap_name;
    private int free_type;

    public int getChap_id() {
        return chap_id;
    }

    public void setChap_id(int chap_id) {
        this.chap_id = chap_id;
    }

    public String getChap_name() {
        return chap_name;
    }

    public void setChap_name(String chap_name) {
        this.chap_name = chap_name;
    }

    public int getFree_type() {
        return free_type;
    }

    public void setFree_type(int free_type) {
        this.free_type = free_type;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries with the same chap_id are equal even when name or free_type differ, so a
        // HashSet keeps only one of them and List.contains matches on id.
        if (o instanceof Dir) {
            if (((Dir) o).getChap_id() == chap_id)
                return true;
            else
                return false;
        } else {
            // Null and non-Dir objects are never equal, since instanceof is false for null.
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps equal entries hashing alike; for example, chap_id 42
        // hashes to 42.
        return chap_id;
    }


}
