/*
 * Serializes printer supply data held in an Attribute into an XML fragment appended to the
 * caller's StringBuffer. writeSuppliesContent writes a Localization block, then counts supply
 * slots and writes one Consumable element per counted slot, each optionally carrying an e-Label
 * with usage counters. Every leaf element goes through writeTag, which escapes the value and
 * always emits both tags. Data keys are built as "Consumable" + index + "_" + name. The method
 * ends by closing a Printers element it never opens, so the caller must write the opening tag
 * beforehand.
 */
package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;

public class SuppliesXML implements IHWEPConstants{
	
	/**
	 * Appends elements in a fixed order; a missing attribute never stops output, it only yields an
	 * empty element through writeTag.
	 */
	public void writeSuppliesContent(StringBuffer xml, Attribute attrib) {
		xml.append("<Supplies_Information>\n");
		
		xml.append("<Localization>\n");
		String GeneralCurrent = (String)attrib.getElement("General_Current");
		// Without a General_Current value the index "1" is used, so the three dynamic lookups
		// below still get a key and the General_Current element is written as 1.
		if (GeneralCurrent==null) GeneralCurrent = "1";
		writeTag(xml, "General_Current", GeneralCurrent);
		// Language, Country and Char_Set are fetched with getDynElement, passing the
		// General_Current value as the second argument, while Console_Localization uses a plain
		// lookup.
		writeTag(xml, "Language", (String)attrib.getDynElement("Language", GeneralCurrent));
		writeTag(xml, "Country", (String)attrib.getDynElement("Country", GeneralCurrent));
		writeTag(xml, "Char_Set", (String)attrib.getDynElement("Char_Set", GeneralCurrent));
		writeTag(xml, "Console_Localization", (String)attrib.getElement("Console_Localization"));
		xml.append("</Localization>\n");
		
		int count = 0;
		xml.append("<Consumables>\n");
		//Check up to 6 Supply instances for existence, and count how many 
		//exist.  The actual value of IsConsumed is irrelevant.
		for (int i=1; i<=6; i++)
		{
			if ((String)attrib.getElement("Supply"+i+"_IsConsumed")!=null) count++;
		}
		//Write the number of Supplies found
		writeTag(xml, "Consumables_Count", Integer.toString(count));
		
		// Indexes run from 1 to count, so count sets how many slots are written, not which ones:
		// if only Supply1 and Supply3 exist, count is 2 and the Consumable1 and Consumable2 keys
		// are read. The existence check uses Supply keys while the data comes from Consumable
		// keys.
		for (int i=1; i<=count; i++)
		{
			//Start the description of this Supply
			xml.append("<Consumable>");
			// The ID is the loop index, so IDs run 1..count in order.
			writeTag(xml, "ID", Integer.toString(i));
			writeTag(xml, "Class", (String)attrib.getElement("Consumable"+i+"_Class"));
			writeTag(xml, "Type", (String)attrib.getElement("Consumable"+i+"_Type"));
			String desc = (String)attrib.getElement("Consumable"+i+"_Description");
			//Description and part number are both populated from the description.
			writeTag(xml, "Description", desc);
			writeTag(xml, "Part_Number", desc);
			writeTag(xml, "Supply_Units", (String)attrib.getElement("Consumable"+i+"_Supply_Units"));
			writeTag(xml, "Max_Capacity", (String)attrib.getElement("Consumable"+i+"_Max_Capacity"));
			writeTag(xml, "Level", (String)attrib.getElement("Consumable"+i+"_Level"));
			
			//Get the manufacture date.  If it is null, skip the rest.
			String manufactureDate = (String)attrib.getElement("Consumable"+i+"_Manufacture_Date");
			// Any non-null date, even an empty string, produces the full e-Label. With null, the
			// Consumable element is still closed after this block and holds only the fields above.
			if (manufactureDate != null)
			{
				//Write the start tag for the e-Label
				xml.append("<e-Label>\n");
				writeTag(xml, "Model", (String)attrib.getElement("Consumable"+i+"_Model"));
				writeTag(xml, "Manufacture_Date", manufactureDate);
				writeTag(xml, "Manufacturer_Name", (String)attrib.getElement("Consumable"+i+"_Manufacturer_Name"));
				writeTag(xml, "OEM_Name", (String)attrib.getElement("Consumable"+i+"_OEM_Name"));
				writeTag(xml, "Serial_Number", (String)attrib.getElement("Consumable"+i+"_Serial_Number"));
				writeTag(xml, "Capacity_Units", (String)attrib.getElement("Consumable"+i+"_Capacity_Units"));
				writeTag(xml, "Total_Capacity", (String)attrib.getElement("Consumable"+i+"_Total_Capacity"));
				writeTag(xml, "Reseller_ID", (String)attrib.getElement("Consumable"+i+"_Reseller_ID"));
				writeTag(xml, "Info", (String)attrib.getElement("Consumable"+i+"_Info"));
				writeTag(xml, "Install_Date", (String)attrib.getElement("Consumable"+i+"_Install_Date"));
				writeTag(xml, "Last_Use_Date", (String)attrib.getElement("Consumable"+i+"_Last_Use_Date"));
				writeTag(xml, "Job_Count", (String)attrib.getElement("Consumable"+i+"_Job_Count"));
				writeTag(xml, "Usage_Units", (String)attrib.getElement("Consumable"+i+"_Usage_Units"));
				writeTag(xml, "Usage_Count", (String)attrib.getElement("Consumable"+i+"_Usage_Count"));
				
				xml.append("<Page_Counts>\n");
				// Each counter writes a literal label and reads its count from the key
				// Consumable<i>_<label>; for example, when i is 2 the LEGAL count comes from
				// Consumable2_LEGAL. A label changed here must still match the key suffix it
				// reads.
				xml.append("<Page_Count>\n"); writeTag(xml, "Size", "A3-LEDGER");	writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_A3-LEDGER")); xml.append("</Page_Count>\n");
				xml.append("<Page_Count>\n"); writeTag(xml, "Size", "LEGAL");	writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_LEGAL")); xml.append("</Page_Count>\n");
				xml.append("<Page_Count>\n"); writeTag(xml, "Size", "A4-LETTER");writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_A4-LETTER")); xml.append("</Page_Count>\n");
				xml.append("<Page_Count>\n"); writeTag(xml, "Size", "B5-EXECUTIVE");writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_B5-EXECUTIVE")); xml.append("</Page_Count>\n");
				xml.append("<Page_Count>\n"); writeTag(xml, "Size", "ENVELOPE");	writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_ENVELOPE")); xml.append("</Page_Count>\n");
				xml.append("<Page_Count>\n"); writeTag(xml, "Size", "XY-OTHER");	writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_XY-OTHER"));xml.append("</Page_Count>\n");
				xml.append("<Page_Count>\n"); writeTag(xml, "Size", "POSTCARD");	writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_POSTCARD"));xml.append("</Page_Count>\n");
				xml.append("</Page_Counts>\n");
				
				xml.append("<Speed_Counts>\n");
				xml.append("<Speed_Count>\n"); writeTag(xml, "Speed", "HALF"); writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_HALF")); xml.append("</Speed_Count>\n");
				xml.append("<Speed_Count>\n"); writeTag(xml, "Speed", "QUARTER"); writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_QUARTER")); xml.append("</Speed_Count>\n");
				xml.append("<Speed_Count>\n"); writeTag(xml, "Speed", "THIRD"); writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_THIRD")); xml.append("</Speed_Count>\n");
				xml.append("</Speed_Counts>\n");
				
				xml.append("<Sheet_Counts>\n");
				xml.append("<Sheet_Count>\n"); writeTag(xml, "Sheet", "INPUT-OPTION"); writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_INPUT-OPTION")); xml.append("</Sheet_Count>\n");
				xml.append("<Sheet_Count>\n"); writeTag(xml, "Sheet", "DUPLEX"); writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_DUPLEX")); xml.append("</Sheet_Count>\n");
				xml.append("</Sheet_Counts>\n");
				
				xml.append("<Pages>\n");
				// The six page types, including the -EQUIV variants, follow the same label-to-key
				// pattern, but the label element here is the lowercase "type", unlike the Size,
				// Speed and Sheet tags above.
				xml.append("<Page>\n"); writeTag(xml, "type", "TOTAL");		writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_TOTAL")); xml.append("</Page>\n");
				xml.append("<Page>\n"); writeTag(xml, "type", "MONO");		writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_MONO")); xml.append("</Page>\n");
				xml.append("<Page>\n"); writeTag(xml, "type", "COLOR");		writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_COLOR")); xml.append("</Page>\n");
				xml.append("<Page>\n"); writeTag(xml, "type", "TOTAL-EQUIV");	writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_TOTAL-EQUIV")); xml.append("</Page>\n");
				xml.append("<Page>\n"); writeTag(xml, "type", "MONO-EQUIV");	writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_MONO-EQUIV")); xml.append("</Page>\n");
				xml.append("<Page>\n"); writeTag(xml, "type", "COLOR-EQUIV");	writeTag(xml, "Count", (String)attrib.getElement("Consumable"+i+"_COLOR-EQUIV")); xml.append("</Page>\n");
				xml.append("</Pages>\n");
				
				//Write the end tag for the e-Label
				xml.append("</e-Label>\n");
			}
			
			xml.append("</Consumable>\n");
		}
		xml.append("</Consumables>\n");
		xml.append("</Supplies_Information>\n");
		xml.append("</Printers>\n");
	}

	/*
	  Creates the XML Tags/values.  Always use the begin and end tags, even if
	  the value is null.
	 */
	private void writeTag(StringBuffer xml, String tag, String value) 
	{
		// The tag name is appended as given; the value's &, < and > are escaped. An empty or
		// null value yields an empty element such as <Level></Level>.
		xml.append('<').append(tag).append('>');
		//If value is null or of length 0, leave the tags and insert nothing between them.
		if (value!=null && value.length()!=0) 
			xml.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		// Each element, empty or not, ends with a newline after its closing tag. The escaping
		// above replaces & before < and >, so the entities it adds are not escaped again; "A<B&C"
		// becomes "A&lt;B&amp;C".
		xml.append("</").append(tag).append(">\n");
	}
	

}
