/*
 * Record with an id, attributes and a data array. Only the data can be read back. setData keeps
 * the caller's array itself.
 */
package hu.zenveria.pdb;

public class PdbRecord {

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    private long uniqueId;
    private int attributes;
    private byte[] data;
}
