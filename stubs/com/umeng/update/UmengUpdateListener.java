// Stand-in for the Umeng update SDK's result listener (status 0 update, 1 none, 2 no wifi, 3 time-out, 4 updating).
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
