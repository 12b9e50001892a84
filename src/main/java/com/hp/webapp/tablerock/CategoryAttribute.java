package com.hp.webapp.tablerock;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * CategoryAttribute class.
 * This class is basically of "PJL Grouping of SNMP positions" category of XML nodes.
 * It contains a reference to the PositionAttribute or multiple PositionAttributes.  
 */
public class CategoryAttribute extends Attribute {

    /**
     * Holds only the position most recently created or extended by processCategory, not the whole
     * set. The positions themselves live in the inherited tree, keyed by their index string.
     */
    private PositionAttribute m_posAttribs;
    private Integer m_catIndex;
    /**
     * Counts only newly created positions. A repeated index extends the existing position without
     * raising this count.
     */
    private int m_numPositions = 0;

    /**Constructor
     * This method calls the processCategory method which will traverse all the
     * category nodes and build their position attributes.
     * 
     * @param index Integer index of this category
     * @param tokenizer StringTokenizer with all tokens
     * @param newValue String that contains the name of the current category
     */
    public CategoryAttribute(Integer index, StringTokenizer tokenizer, String newValue) {
        m_catIndex = index;
        
        // process rest of the category XML nodes
        processCategory( tokenizer, newValue);
    }

    /**
     * Builds the position attributes for this category
     * 
     * @param tokenizer StringTokenizer with all tokens
     * @param newValue String that contains the name of the current category
     */
    public void processCategory(StringTokenizer tokenizer, String newValue) {

        //  Loop on all structural elements.
        while (tokenizer.hasMoreTokens()){
            //It'll be a token from inside the "category" node
            String token = tokenizer.nextToken();
            // Consumes the shared tokenizer until it is empty. A "position" token must be followed
            // by its numeric index. Every other token becomes a key whose value is the category
            // name.
            if ( token.equals("position")){
                try{
                    // A non-numeric index throws here and is only logged. The index token is
                    // already consumed, so parsing continues with the token after it.
                    Integer positionIndex = new Integer(tokenizer.nextToken());
                    // Positions are stored under the decimal string of their index, e.g. index 3
                    // under "3". This lets a repeated index find the earlier entry.
                    m_posAttribs = ((PositionAttribute)super.getElement(positionIndex.toString()));
                    if (m_posAttribs != null){
                        m_posAttribs.processPosition( tokenizer, newValue);
                    }
                    else {
                        m_posAttribs = new PositionAttribute(positionIndex, tokenizer, newValue);
                        super.setElement(positionIndex.toString(), m_posAttribs); 
                        m_numPositions++;
                    }
                }
                catch(Exception ex){
                    String msg = "Could not process Position attribute: " + ex.getMessage();
                    DebugOutput.println(msg,5);
                    LogFile.msg(msg);
                }
            }
            else
                super.setElement(token,newValue); 
        }
    }

    /**
     * Removes the given position out of the set of positions for this Category Attribute
     * 
     * @param posIndex Integer position of the pos attribute that will be removed
     *
     * @return True if it was removed properly, false otherwise
     */
    public boolean removePosition (int posIndex){
       
        boolean status = false;
        // Uses the same decimal-string key form that processCategory stores. The count changes
        // only when that key was actually present.
        String currentAttribute = new Integer(posIndex).toString();
        int collSize = super.m_Tree.size();

        //Make sure it exists before trying to remove....
        if (super.m_Tree.containsKey(currentAttribute)) {
            //Try to remove the value from the tree
            super.m_Tree.remove(currentAttribute);

            // since this position got removed, now all other positions need to be adjusted.
            reorderPositions(posIndex, collSize);

            m_numPositions--;
            status = true;
        }
        else
            DebugOutput.println("removePosition: position "+posIndex+" is out of range",5);


        return status;
    }

    /**
     * Re-orders the position attribute collection so that there are no gaps 
     * in numeric ordering
     *
     * @param index Integer position where the OIDs need to be reordered beyond
     * @param upperLimit Last position for which reordering is required
     */
    private void reorderPositions(int index, int upperLimit){
        // Shifts each following key down by one until the first missing successor. Example: with
        // keys "1" to "4", removing 2 moves "3" to "2" and "4" to "3", then stops. With keys 1, 2
        // and 4, removing 2 moves nothing because "3" is absent.
        boolean stillExists = true;

        int currIndex = index;
        int nextIndex = currIndex + 1;
        String nextItem;
        String currItem;
        PositionAttribute tmpPosAttribs; 

        currItem = new Integer(currIndex).toString();
        nextItem = new Integer(nextIndex).toString();

        stillExists = super.m_Tree.containsKey(nextItem);

        while ( stillExists ){
            // get value that was for next index and store it for current index
            stillExists = super.m_Tree.containsKey(currItem);
            tmpPosAttribs = (PositionAttribute) super.m_Tree.get(nextItem);
            super.m_Tree.put(currItem, tmpPosAttribs);

            // delete data for nextItem because it now belongs in the currItem data
            super.m_Tree.remove(nextItem);

            // increase the index
            currIndex++;
            nextIndex = currIndex + 1;
            currItem = new Integer(currIndex).toString();
            nextItem = new Integer(nextIndex).toString();

            stillExists = super.m_Tree.containsKey(nextItem);

        }

    }
    
    /**
     * Returns the list of elements contained in this category node.
     * @return object of type Attribute containing all position attributes
     */
    public PositionAttribute getPositions(){
        // Returns only the last position processed, or null if no position token was seen.
        return m_posAttribs;
    }

    /**
     * Returns the number of elements contained in this category node.
     * @return Number of elements contained in this category node.
     */
    public Integer getNumPositions(){
        return new Integer(m_numPositions);
    }

    /**
     * Gets the index of THIS CATEGORY NODE
     *
     * @return Integer representing position __of this category__.
     */
    public Integer getIndex() {
        return m_catIndex;
    }
   
    /**
     * This method returns the device keys stored in the TreeMap.
     * 
     * @return String 
     */
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        Iterator i;
        String key;

        buffer.append("com.hp.webapp.toolbox.CategoryAttribute: ");
        buffer.append("\r\n");

        // Keys are copied into a TreeSet so the output is sorted as strings, e.g. "10" before "2".
        for ( i = (new TreeSet(super.m_Tree.keySet())).iterator() ; i.hasNext(); ) {
            key = (String)i.next();
            buffer.append("  - ");
            buffer.append(key);
            buffer.append(" = '");
            buffer.append(super.m_Tree.get(key));
            buffer.append("'\r\n");
        }

        return buffer.toString();
    }

    public Attribute duplicate() {
        return null;
    }
}
