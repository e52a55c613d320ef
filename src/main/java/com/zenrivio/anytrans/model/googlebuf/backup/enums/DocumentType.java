/*
 * Names the file categories BackupDocument can collect; BackupModel passes four of them.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.enums;

public enum DocumentType {
   book, document, document_not_book,apk,zip
}
