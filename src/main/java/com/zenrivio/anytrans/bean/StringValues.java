package com.zenrivio.anytrans.bean;

/**
 * One value of a contact, such as a name part or a website, with the same fields as a labelled
 * value: dataid is the id of its row in the contacts data table; lable and labletype are the
 * provider's label and type for it.
 */
public class StringValues extends LableValues {
}
