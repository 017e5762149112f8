// Stand-in for the Baidu SDK class (map renderer): base type of the layers a MapView keeps.
package com.baidu.mapapi.map;

public class Overlay {
}
