package com.solranor.dic.bean;

/**
 * 翻译列表的一页 (index/translated, 以及词条的 translations).
 */
public class TranslatedMessage extends PageMessage<Translation> {
}
