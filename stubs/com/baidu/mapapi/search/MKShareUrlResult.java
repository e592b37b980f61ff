// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.search;

/**
 * Named by MKSearchListener only; no search here produces one.
 */
public class MKShareUrlResult {
}
