/*
 * Deletes local files for a batch chosen on the cloud progress screen, then lets that screen drop
 * the tasks: delete(index) passes the path stored under that key to FileUtil.delete, and
 * complete() calls the activity's reMoveProgress.
 */
package com.zenrivio.anytrans.view.cloud;

import android.content.Context;

import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.viewmodel.expore.DeleteAsync;

import java.util.Map;

class NewCloudProgressActivity$8 extends DeleteAsync {
   final NewCloudProgressActivity activity;
   final Map selectedItems;

   NewCloudProgressActivity$8(NewCloudProgressActivity activity, Context context, Map items, Map selectedItems) {
      super(context, items);
      this.activity = activity;
      this.selectedItems = selectedItems;
   }

   @Override
   public void delete(int index) {
      FileUtil.delete((String)this.selectedItems.get(index));
   }

   @Override
   public void deleteConfirm() {
   }

   @Override
   public void complete() {
      this.activity.reMoveProgress();
   }
}
