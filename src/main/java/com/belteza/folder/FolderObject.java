/*
 * Groups other data objects into a folder and acts on them as one unit. Its location is the
 * average of its children's locations. Moving or rotating it first fills the inherited
 * selectedObjects list with every non-folder descendant, then calls the superclass, then clears
 * the list. Enabling or disabling passes the flag to each direct child. Saving writes the colour,
 * the state and one nested node per child. Loading rebuilds the children through the handler
 * services in dataToolTracker, which opens in the constructor and closes in close().
 */
package com.belteza.folder;

import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.beans.editor.ComboBoxPropertyEditor;
import com.l2fprod.common.demo.BeanBinder;
import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.render.UserFacingIcon;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * 
 * Data object that groups other data objects
 * 
 */
public class FolderObject extends DataObject {

	/**
	 * Direct children in order; getObjects returns this same list, so callers add and remove
	 * children through it.
	 */
	private final ArrayList<DataObject> items = new ArrayList<DataObject>();

	/**
	 * Tracks every DataObjectHandlerInterface service so that fromDBNode can ask them to rebuild
	 * child objects from saved nodes.
	 */
	private final ServiceTracker dataToolTracker;
	/**
	 * Index of the colour
	 */
	private int colourIndex = 0;
	
	/**
	 * Values for state, saved under "State"; setEnabled uses only NOT_SELECTED and SELECTED.
	 */
	public static final int NOT_SELECTED = 0;
	
	public static final int PARTIALLY_SELECTED = 1;
	
	public static final int SELECTED = 2;
	
	private int state = SELECTED;
	
	/**
	 * Indexed by colourIndex, 0 to 5, in the same order as the names offered by IconEditor.
	 */
	private static Icon icons[] = new Icon[6];
	static
	{	
		icons[0] =  Api.resizeIcon(new ImageIcon(FolderObject.class.getClassLoader().getResource("icons/folder.png")));
	    icons[1] = Api.resizeIcon(new ImageIcon(FolderObject.class.getClassLoader().getResource("icons/folderr.png")));
		icons[2] =  Api.resizeIcon(new ImageIcon(FolderObject.class.getClassLoader().getResource("icons/folderb.png")));
		icons[3] = Api.resizeIcon(new ImageIcon(FolderObject.class.getClassLoader().getResource("icons/foldero.png")));
		icons[4] = Api.resizeIcon(new ImageIcon(FolderObject.class.getClassLoader().getResource("icons/foldery.png")));
		icons[5] = Api.resizeIcon(new ImageIcon(FolderObject.class.getClassLoader().getResource("icons/folderp.png")));
	}
	
	/**
	 * Create default empty folder
	 * 
	 * @param name name of the folder
	 * @param context an osgi <code>BundleContext</code> reference
	 */
	public FolderObject(String name, BundleContext context) 
	{
		super(context, new ImageIcon(FolderObject.class.getClassLoader().getResource("icons/folder.png")), true, true, true, true);
		
		this.name = name;
	
		// Must be open before fromDBNode calls getServices, which is why it opens here in the
		// constructor.
		dataToolTracker = new ServiceTracker(context, DataObjectHandlerInterface.class.getName(), null);
		
		dataToolTracker.open();
		
		renderableObject = false;
		
		// Binds the bean properties to the inherited sheet, with FolderBeanInfo adding the
		// colourIndex entry.
		new BeanBinder(this, sheet, new FolderBeanInfo());
		
		
	}

	/**
	 * Only a folder with children can be moved, since its location comes entirely from them.
	 */
	public boolean isPositionEditable() {
		return !this.items.isEmpty();
	}

	public static String getXMLTag()
	{
		return Activator.LANGUAGE_FILE_NAME;
	}
	
	/**
	 * Get location as Planet position
	 */
	public Position getLocationAsPosition() {
		return wwd.getModel().getGlobe().computePositionFromPoint(getLocationAsVec4());

	}

	/**
	 * Get location as vector3D
	 */
	public Vec4 getLocationAsVec4() {

		// Sums the children's points and divides by their count; for example, children at (2,0,0)
		// and (4,2,0) give (6,2,0) / 2 = (3,1,0). An empty folder skips the division and returns
		// Vec4.ZERO.
		Vec4 position = Vec4.ZERO;
		double counter = 0.0;

		for(DataObject object : items)
		{
			position = position.add3(object.getLocationAsVec4());
			counter++;
		}

		if(counter != 0.0)
		{
			position = position.divide3(counter);
		}
			
		return position;
	}

	public void setLocationAsVec4(final Vec4 location)
	{	
		// Clears first so that no entries are left over from elsewhere, and clears again
		// afterwards so the descendants stay only for this one superclass call.
		selectedObjects.clear();
		populateList(this);				

		super.setLocationAsVec4(location);
		
		selectedObjects.clear();
	}
	
	public void setLocationAsPosition(final Position position) {
		// Converts to a Cartesian point and goes through setLocationAsVec4, so the same descendant
		// handling applies.
		setLocationAsVec4(wwd.getModel().getGlobe().computePointFromPosition(position));
	}

	public Quaternion getRotationQuaternion() {
		return super.getRotationQuaternion();
	}

	public void setRotationQuaternion(final Quaternion rotation)
	{						

		// Follows the same pattern as setLocationAsVec4: fill selectedObjects with descendants,
		// call the superclass, clear.
		selectedObjects.clear();
		populateList(this);		

		super.setRotationQuaternion(rotation);

		selectedObjects.clear();
	}

	/**
	 * Recurses into nested folders but adds only non-folder objects, so the folders themselves
	 * never enter selectedObjects.
	 */
	private void populateList(FolderObject folder)
	{
		for(DataObject obj : folder.getObjects())
		{
			if(obj instanceof FolderObject)
				populateList((FolderObject)obj);
			else
				selectedObjects.add(obj);
		}
	}
	
	/**
	 * colour must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public ImageIcon getIcon(int colour)
	{
		return (ImageIcon)icons[colour];
	}
	
	public UserFacingIcon getDisplayIcon()
	{
		return null;
	}
	
	public void setState(int state)
	{
		this.state = state;
	}
		
	public int getState()
	{
		return state;
	}
	
	/**
	 * Stores the index, swaps the displayed icon to match, and notifies listeners. An index
	 * outside 0 to 5 makes getIcon throw after colourIndex is already stored.
	 */
	public void setColourIndex(int index)
	{
		this.colourIndex = index;
		this.icon = getIcon(index);
		firePropertyChanged();
	}
	
	public int getColourIndex()
	{
		return colourIndex;
	}
	
	public void close() 
	{
		super.close();
		
		// Closed after the superclass so the handler tracker outlives the inherited shutdown.
		dataToolTracker.close();
	}
	
	/**
	 * Fills in the inherited bean properties, then adds colourIndex under the translated
	 * "advanced" category, edited with IconEditor.
	 */
	public class FolderBeanInfo extends BaseBeanInfo {

		public FolderBeanInfo() {

			super(FolderObject.class);

			populateBeanInfo(this);

			addProperty("colourIndex").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced")
					).setPropertyEditorClass(IconEditor.class);

		}
	}

	/**
	 * The edited value is the combo box's selected index. For example, choosing "Blue" yields 2,
	 * which setColourIndex maps to icons[2].
	 */
	public static class IconEditor extends ComboBoxPropertyEditor	{

		public IconEditor() 
		{
			setAvailableValues(new String[]{"Green", "Red", "Blue", "Orange", "Yellow", "Purple"});
			setAvailableIcons(icons);
		}

		@Override
		public Object getValue() {


			return ((JComboBox) editor).getSelectedIndex();   
		}

		@Override
		public void setValue(Object value)  {
			((JComboBox) editor).setSelectedIndex((Integer) value);
		}
	}
	
	public ArrayList<DataObject> getObjects()
	{
		return items;
	}
	
	public void goTo()
	{
	}
	
	/**
	 * Sets the state before the superclass call, then passes the same flag to each direct child; a
	 * child that is a folder repeats this for its own children.
	 */
	public void setEnabled(boolean b)
	{
		
		if(b)
			setState(SELECTED);
		else
			setState(NOT_SELECTED);
		
		super.setEnabled(b);
		
		for(DataObject object : items)
		{
			object.setEnabled(b);
		}
	}
	

	@Override
	public DBNode toDBNode() {
		
		DBNode node = super.toDBNode();
		
		node.setTagID(FolderObject.getXMLTag());
				
		node.setProperty("FolderColourIndex", colourIndex + "");
		
		node.setProperty("State", state + "");
		
		for(DataObject object : items)
		{
			node.getChildren().add(object.toDBNode());
		}

		return node;
	}
	
	/**
	 * A missing or non-numeric "FolderColourIndex" or "State" throws NumberFormatException.
	 * Children are rebuilt only when the folder is empty, and the first handler that returns a
	 * non-null object wins, so a child node that no handler accepts is dropped. Nested folder
	 * nodes come back through FolderTool and load their own children the same way.
	 */
	public void fromDBNode(DBNode node)
	{	
		super.fromDBNode(node);
		
		setColourIndex(Integer.parseInt(node.getProperty("FolderColourIndex")));
		
		// Assigned directly rather than through setState, so no other side effects run.
		state = Integer.parseInt(node.getProperty("State"));
		
		if(items.isEmpty())
		{
			Object[] tools = dataToolTracker.getServices();
			
			for(DBNode dbNode : node.getChildren())
			{
				for(Object tool : tools)
				{
					DataObject object = ((DataObjectHandlerInterface)tool).createObjectDBNode(dbNode);
					
					if(object != null)
					{
						items.add(object);
						break;
					}
				}
			}
		}
	}

	public void deactivate()
	{
		
	}
	
	public JPanel getEditor()
	{
		return super.getEditor();
	}
}
