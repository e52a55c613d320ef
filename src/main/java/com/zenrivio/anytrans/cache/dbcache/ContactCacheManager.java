/*
 * Caches contact beans by integer key, a flag per key in headImgMap, and a list of contacts used
 * to look up a contact by its set of phone numbers. The two maps are concurrent and are filled by
 * callers through their getters. The number list is replaced as a whole.
 */
package com.zenrivio.anytrans.cache.dbcache;

import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.LableValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactCacheManager {
    private static volatile ContactCacheManager instance;
    private Map<Integer, ContactBean> contactBeanMap = new ConcurrentHashMap<>();
    private Map<Integer, Boolean> headImgMap = new ConcurrentHashMap<>();
    /**
     * A plain list. It is not cleared by clear(), so only setContactNumberList replaces it.
     */
    private List<ContactBean> contactNumberList = new ArrayList<>();

    public static ContactCacheManager getInstance() {
        if (instance == null) {
            synchronized (ContactCacheManager.class) {
                if (instance == null) {
                    instance = new ContactCacheManager();
                }
            }
        }
        return instance;
    }

    private ContactCacheManager() {

    }

    public Map<Integer, ContactBean> getContactBeanMap() {
        return contactBeanMap;
    }

    public List<ContactBean> getContactNumberList() {
        return contactNumberList;
    }

    /**
     * Counts every pair of equal values between the contact's numbers and the query. The first
     * contact in list order whose count equals both list sizes is returned. For example, a contact
     * with [A, B] and a query of [B, A] give 2 matches against sizes 2 and 2, which is a match. A
     * contact with [A, A] and a query of [A, A] give 4 matches, which is not a match. An empty
     * query matches the first contact whose phone data is an empty, non-null list.
     */
    public ContactBean findContactByPhoneNumbers(List<LableValues> number) {
        if (number == null) {
            return null;
        }
        for (ContactBean contactBean : contactNumberList) {
            if (contactBean.getPhoneData() == null) {
                continue;
            }
            int matchCount = 0;
            for (LableValues lableValues : contactBean.getPhoneData()) {
                for (LableValues t : number) {
                    if (lableValues.getValue().equals(t.getValue())) {
                        matchCount++;
                    }
                }
            }
            if (matchCount == number.size() && matchCount == contactBean.getPhoneData().size()) {
                return contactBean;
            }
        }
        return null;
    }

    public void setContactNumberList(List<ContactBean> contactNumberList) {
        this.contactNumberList = contactNumberList;
    }

    public Map<Integer, Boolean> getHeadImgMap() {
        return headImgMap;
    }

    public void clear() {
        this.contactBeanMap.clear();
        this.headImgMap.clear();
    }
}
