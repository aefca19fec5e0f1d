/*
 * Reads and writes profiles as XML through the Simple XML Persister, with primitive long values
 * converted by a custom transform. Both directions swallow exceptions: marshal reports failure as
 * false, and unmarshal returns null.
 */
package com.galsario.remote.gamepad.bar;

import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.gamepad.profile.simplexml.ProfileInfoImpl;
import com.galsario.remote.gamepad.profile.simplexml.Transforms;

import java.io.InputStream;
import java.io.OutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class SimpleXMLMapperImpl implements ProfileManager.XmlMapper
{
	private static final String TAG = "SimpleXML";
	private static final boolean DEBUG = false;
	private final Serializer serializer;
	private final RegistryMatcher matcher;

	public SimpleXMLMapperImpl() {
		matcher = new RegistryMatcher();
		// Binding long.class sends every primitive long through Transforms.LongTransform instead
		// of the library's default conversion.
		matcher.bind(long.class, new Transforms.LongTransform());
		serializer = new Persister(matcher);
	}

	@Override
	public boolean marshal(ProfileInfo impl, OutputStream os) {
		// marshal requires a ProfileInfoImpl; any other ProfileInfo throws ClassCastException
		// before the try block is reached.
		ProfileInfoImpl profileInfo = (
				ProfileInfoImpl)impl;
		try {
			serializer.write(profileInfo, os);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	@Override
	public ProfileInfo unmarshal(InputStream is) {
		try {
			return serializer.read(ProfileInfoImpl.class, is);
		} catch (Exception ex) {
		}
		return null;
	}
};
