package com.zenrivio.protocol.response.device;

/**
 * Describes one storage area of a device. storageKind and description are set independently, so
 * the free-text description is never checked against the enum. totalSize and available are stored
 * as given, with no check that available stays within totalSize. Every field stays null or zero
 * until set.
 */
public class StorageData
{
    // 存储器种类
    private EnumStorageKind storageKind;

    // 总容量
    private long totalSize;

    // 剩余容量
    private long available;

    // 根目录
    private String rootPath;

    /**
     * 存储器描述;SDCard,Internal等
     */
    private String description;

    /**
     * @return the storageKind
     */
    public EnumStorageKind getStorageKind()
    {
        return storageKind;
    }

    /**
     * @param storageKind
     *            the storageKind to set
     */
    public void setStorageKind(EnumStorageKind storageKind)
    {
        this.storageKind = storageKind;
    }

    /**
     * @return the totalSize
     */
    public long getTotalSize()
    {
        return totalSize;
    }

    /**
     * @param totalSize
     *            the totalSize to set
     */
    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    /**
     * @return the available
     */
    public long getAvailable()
    {
        return available;
    }

    /**
     * @param available
     *            the available to set
     */
    public void setAvailable(long available)
    {
        this.available = available;
    }

    /**
     * @return the rootPath
     */
    public String getRootPath()
    {
        return rootPath;
    }

    /**
     * @param rootPath
     *            the rootPath to set
     */
    public void setRootPath(String rootPath)
    {
        this.rootPath = rootPath;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
}
