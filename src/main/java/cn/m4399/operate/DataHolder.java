/*
 * Holds one Store.Data created when the holder is constructed.
 */
package cn.m4399.operate;

class DataHolder {
    private final Store.Data store;

    DataHolder() {
        store = new Store.Data();
    }
}
