/*
 * Empty class that declares no fields, constructors or methods.
 */
package jp.daldalor.misavik.common;

public class IDownload {
}
