// Stand-in for the Baidu map SDK's MKSearch (com.baidu.mapapi.search): the search service. The
// app only declares a field of this type; nothing is searched.
package com.baidu.mapapi.search;

/**
 * Empty here; Baidu's MKSearch offers init and search methods.
 */
public class MKSearch {
}
