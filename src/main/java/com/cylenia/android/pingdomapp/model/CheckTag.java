/*
 * Pairs a tag name and its count with a tag kind. The string constructor maps a one-letter code to
 * the kind through typeFromString and delegates to the enum constructor, which turns a null name
 * into "".
 */
package com.cylenia.android.pingdomapp.model;

public class CheckTag {

	public enum TagType {
		TagTypeAutomatic,
		TagTypeUser,
		TagTypeInvalid
	} ;

	private long mCount;
	private TagType mType;
	private String mName;

	public CheckTag(long count, String stringType, String name) {
		this(count, typeFromString(stringType), name);
	}

	public CheckTag(long count, TagType type, String name) {
		mCount = count;
		mType = type;
		if(name == null) {
			mName = "" ;
		}
		else {
			mName = name;
		}
	}

	public long getCount() {
		return mCount;
	}

	public TagType getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Matching ignores case: "U" or "u" gives the user type, and "A" or "a" gives automatic. Null
	 * and any other string give TagTypeInvalid without throwing.
	 */
	public static TagType typeFromString(String stringType) {
		if("u".equalsIgnoreCase(stringType)) {
			return TagType.TagTypeUser;
		}
		else if("a".equalsIgnoreCase(stringType)) {
			return TagType.TagTypeAutomatic;
		}
		return TagType.TagTypeInvalid;
	}

	@Override
	public String toString() {
		String string = CheckTag.class.getSimpleName() ;
		string += " count:" + mCount ;
		string += " name:" + mName ;
		string += " type:" + mType ;
		return string ;
	}
}
