/*
 * Looks up localized strings for the browser's language and country. Each lookup tries an optional
 * device bundle first and then the general bundle named at construction. setStringFactoryDevice or
 * setStringFactoryDeviceModel sets the device bundle's base name; until one of them is called,
 * only the general bundle is used. getString does not throw: a key missing from both bundles gives
 * a "Key ... not found." text.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Device;

import java.util.Locale;
import java.util.ResourceBundle;

public class StringFactory
{
    private ResourceBundle m_res;
	private String m_DeviceLocation;
	private String m_PropertiesFilename;
    private Locale m_browserLocale = null;

	public StringFactory ( String propertiesFile, Locale browserLocale)
	{
	    m_PropertiesFilename = new String(propertiesFile);

		// Only language and country are copied, so any variant of the browser locale is dropped.
		m_browserLocale = new Locale(browserLocale.getLanguage(), browserLocale.getCountry());

		m_res = ResourceBundle.getBundle( propertiesFile, m_browserLocale );

		m_DeviceLocation = null;
	}

	public  String   getString( String key, String replacement)
	{
	    String value = getString(key);
	    int idx;
	    
	    //
	    // Note: only does first replacement!
	    //

	    if ((idx = value.indexOf("$")) > -1) {
	    	value = value.substring(0, idx) + replacement + value.substring(idx+1);
	    }
	    return value;
	}
	
	public  String   getString( String key )
	{
	    String valueToReturn = null;

	    try 
		{
	    	if(m_DeviceLocation != null)
			{
				valueToReturn = searchDeviceProperties(key);
	    	}

		 	if(valueToReturn == null)
			{
				// ResourceBundle.getString throws MissingResourceException for an unknown key, so
				// the catch below produces the not-found text.
				valueToReturn = m_res.getString( key );
		 	}
		 	
			if(valueToReturn == null)
			{
				valueToReturn = new String("Key " + key + " not found.");
			}
		 
		 	return( valueToReturn );
		} 
		catch( Exception e) 
	    {
		    return( new String ("Key " + key + " not found.") );
		}
	}
		
	public String getLanguage ()
	{
		return( m_browserLocale.getLanguage() );
	}
	
	public String getCountry ()
	{
		return( m_browserLocale.getCountry() );
	}
	
	public void setStringFactoryDevice( Device device )
	{
		if( device != null )
		{
			m_DeviceLocation = (String)device.getElement( "localizationBaseName" );
		}
	}

   public void setStringFactoryDeviceModel( String modelName )
   {
		String packageName = null;

      if( null != modelName )
      {
	      packageName = modelName.replace( ' ', '_' );
			
			// Example: "Model X 100" gives "Model_X_100/properties/Model_X_100_Res".
			m_DeviceLocation = packageName + "/properties/" + packageName + "_Res";
      }
   }
	
	public String searchDeviceProperties(String key)
	{
		ResourceBundle readInProperties = null;
		String aDeviceKeyValue = null;

		try
		{
		    // The device bundle is loaded on every lookup; any failure returns null, so getString
		    // falls back to the general bundle.
		    readInProperties = ResourceBundle.getBundle(m_DeviceLocation, m_browserLocale );

			aDeviceKeyValue = readInProperties.getString(key);
			
			if(aDeviceKeyValue == null)
			{
				aDeviceKeyValue = new String("");
			}
			
			return aDeviceKeyValue;
		}
		catch (Exception e)
		{
			return (null);
		}
	}
}
