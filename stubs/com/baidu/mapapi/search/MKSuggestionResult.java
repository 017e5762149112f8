// Stand-in for the Baidu SDK class (geocoding server): a search result the stand-in never
// produces; it only has to exist for MKSearchListener.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
