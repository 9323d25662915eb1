/*
 * Lets code outside voxy's model upload class read the address of its model buffer.
 */
package me.valleza.voxyseamfix;

public interface ModelBufferAccess {
    long voxyseamfix$modelAddress();
}
