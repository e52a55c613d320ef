/*
 * Reads ringtone rows through RingtoneOperaDb and reshapes them for callers. list copies each
 * RingtoneBean into an AudioBean, and statistical wraps the database's count and total size in a
 * StatisticalResult. Both methods create their own RingtoneOperaDb on each call and share no
 * state.
 */
package com.zenrivio.anytrans.cmodel.ringtone;

import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.bean.RingtoneBean;
import com.zenrivio.anytrans.cmodel.common.StatisticalResult;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.db.RingtoneOperaDb;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.List;

public class CRingtoneModel {

	private static final String TAG = CRingtoneModel.class.getName();

	/**
	 * Runs a single page query with the arguments "0" and "1000", so only the rows that one page
	 * returns are listed. A null query result gives an empty list rather than null.
	 */
	public List<AudioBean> list(boolean media, String album) {
		List<AudioBean> list = new ArrayList<>();
		IOperaDb<RingtoneBean> operaDb = new RingtoneOperaDb();
		List<RingtoneBean> datas = operaDb.pageQurery("0", "1000", null);
		if (datas == null) {
			return list;
		}
		AudioBean audioBean = null;
		for (RingtoneBean ringtone : datas) {
			audioBean = new AudioBean();
			audioBean.setId(ringtone.getId());
			audioBean.setSize(ringtone.getSize());
			audioBean.setDuration(ringtone.getDuration());
			audioBean.setName(ringtone.getDisplayName());
			audioBean.setTitle(ringtone.getTitle());
			audioBean.setAlbum(ringtone.getAlbum());
			audioBean.setArtist(ringtone.getArtist());
			// The ringtone's data field becomes the AudioBean url, and its display name becomes
			// the name.
			audioBean.setUrl(ringtone.getData());
			audioBean.setCreateTime(ringtone.getCreateTime());
			list.add(audioBean);
		}

		return list;
	}

	public StatisticalResult statistical() {
		IOperaDb<RingtoneBean> operaDb = new RingtoneOperaDb();
		StatisticalResult result = new StatisticalResult();
		try {
			// [0] is the count, [1] the total size
			long[] counts = operaDb.getCount();
			result.setCount(counts[0]);
			result.setSize(counts[1]);
		} catch (SecurityException ex) {
			LogMessagerUtil.logERROR(TAG, "get ringtone count security ex:"+ex.getMessage());
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG, "get ringtone count  ex:"+e.getMessage());
		}

		return result;
	}
}
