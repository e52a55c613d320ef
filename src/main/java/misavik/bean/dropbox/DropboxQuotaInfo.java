package misavik.bean.dropbox;

/**
 * Space usage in bytes; allocated is the total the account may use.
 */
public class DropboxQuotaInfo {
    private long used;
    private Allocation allocation;

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public void setAllocation(Allocation allocation) {
        this.allocation = allocation;
    }

    public static class Allocation {
        private long allocated;

        public long getAllocated() {
            return allocated;
        }

        public void setAllocated(long allocated) {
            this.allocated = allocated;
        }
    }
}
