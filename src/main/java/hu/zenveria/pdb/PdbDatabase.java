/*
 * Mutable bean for a database's header values and its records. There are separate fields for name,
 * attributes, version, three dates, a modification number, type, creator and a unique id seed,
 * each with a plain getter and setter. The records list is created empty, has no setter, and
 * getRecords returns the list itself, so callers fill it in place. Dates and the list are stored
 * and returned as the same objects, so a change made through a returned reference changes this
 * object.
 */
package hu.zenveria.pdb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PdbDatabase {

    public String getName() {
        return name;
    }

    public void setAttributes(int attributes) {
        this.attributes = attributes;
    }

    public void setModificationNumber(long modificationNumber) {
        this.modificationNumber = modificationNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public int getAttributes() {
        return attributes;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setUniqueIdSeed(long uniqueIdSeed) {
        this.uniqueIdSeed = uniqueIdSeed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public int getVersion() {
        return version;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setLastBackupDate(Date lastBackupDate) {
        this.lastBackupDate = lastBackupDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public Date getLastBackupDate() {
        return lastBackupDate;
    }

    public long getModificationNumber() {
        return modificationNumber;
    }

    public String getType() {
        return type;
    }

    public String getCreator() {
        return creator;
    }

    public long getUniqueIdSeed() {
        return uniqueIdSeed;
    }

    /**
     * Raw List, so no element type is checked; any object can be added.
     */
    public List getRecords() {
        return records;
    }

    private String name;
    private int attributes;
    private int version;
    private Date creationDate;
    private Date modificationDate;
    private Date lastBackupDate;
    private long modificationNumber;
    private String type;
    private String creator;
    private long uniqueIdSeed;

    /**
     * Never null, since it starts empty here and cannot be replaced.
     */
    private List records = new ArrayList();

}
