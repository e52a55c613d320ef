/*
 * Empty interface that declares no methods for implementers to provide.
 */
package jp.daldalor.misavik.common;

public interface IUpload {
}
