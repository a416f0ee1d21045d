/*
 * Holds one resource identifier, fixed at construction and read back through the getter.
 */
package ru.torrevex.trkrf;

public class CurrentArray {

    private int mIdRCurrentArray;

    public CurrentArray(int idR){
        mIdRCurrentArray = idR;
    }

    public int getIdRCurrentArray(){
        return mIdRCurrentArray;
    }
}
