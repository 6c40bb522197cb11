/*
 * The ways the data's access type can gate opening the app.
 */
package app.core.lib.model.common.config;

public enum AccessType {
    ANY_DEVICE, RESTRICTED_DEVICES, CODE_REQUIRED, CALCULATOR
}
