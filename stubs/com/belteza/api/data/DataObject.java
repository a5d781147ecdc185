package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.propertysheet.PropertySheet;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.BasicModel;
import gov.nasa.worldwind.WorldWindow;
import gov.nasa.worldwind.WorldWindowImpl;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;
import gov.nasa.worldwind.globes.Earth;
import gov.nasa.worldwind.globes.EllipsoidalGlobe;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.terrain.ZeroElevationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.media.opengl.GLContext;
import javax.swing.Icon;
import javax.swing.JPanel;

import org.osgi.framework.BundleContext;

/**
 * 
 * Stand-in for the host application's API: base of every data object; a plain one serves as a leaf
 * 
 */
public class DataObject
{
	/**
	 * The host's one globe: an ellipsoidal Earth with no elevations, so nothing is fetched; it draws
	 * nothing
	 */
	protected static final WorldWindow wwd = new WorldWindowImpl()
	{
		public GLContext getContext()
		{
			return null;
		}
	};
	static
	{
		wwd.setModel(new BasicModel(new EllipsoidalGlobe(Earth.WGS84_EQUATORIAL_RADIUS, Earth.WGS84_POLAR_RADIUS, 
				Earth.WGS84_ES, new ZeroElevationModel()), new LayerList()));
	}
	
	/**
	 * The host's listeners, told when an object changed
	 */
	static final List<Consumer<DataObject>> listeners = new CopyOnWriteArrayList<Consumer<DataObject>>();

	protected String name;

	protected Icon icon;

	protected final PropertySheetPanel sheet = new PropertySheetPanel();

	protected boolean renderableObject = true;

	/**
	 * Objects that move and turn along with this one
	 */
	protected final ArrayList<DataObject> selectedObjects = new ArrayList<DataObject>();

	private Vec4 location = Vec4.ZERO;

	private Quaternion rotation = Quaternion.IDENTITY;

	private boolean enabled;

	/**
	 * The four flags are the host's own; the stand-in needs none of them
	 */
	public DataObject(BundleContext context, Icon icon, boolean a, boolean b, boolean c, boolean d)
	{
		this.icon = icon;
		
		sheet.setMode(PropertySheet.VIEW_AS_CATEGORIES);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
		
		firePropertyChanged();
	}

	public Vec4 getLocationAsVec4()
	{
		return location;
	}

	/**
	 * Moves each selected object by the same offset that takes this one to the target
	 */
	public void setLocationAsVec4(Vec4 target)
	{
		Vec4 offset = target.subtract3(getLocationAsVec4());
		
		for(DataObject object : selectedObjects)
			object.setLocationAsVec4(object.getLocationAsVec4().add3(offset));
		
		location = target;
	}

	public Quaternion getRotationQuaternion()
	{
		return rotation;
	}

	/**
	 * Turns each selected object about this one's location by the change from the current rotation
	 */
	public void setRotationQuaternion(Quaternion target)
	{
		Quaternion turn = target.multiply(getRotationQuaternion().getInverse());
		
		Vec4 centre = getLocationAsVec4();
		
		for(DataObject object : selectedObjects)
		{
			object.setLocationAsVec4(object.getLocationAsVec4().subtract3(centre).transformBy3(turn).add3(centre));
			
			object.setRotationQuaternion(turn.multiply(object.getRotationQuaternion()));
		}
		
		rotation = target;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Turns the host's undo history for this object on or off; the stand-in keeps no history
	 */
	public void enableHistoryTracking(boolean enable)
	{
	}

	/**
	 * Shows the object's values in its sheet and tells the host's listeners
	 */
	public void firePropertyChanged()
	{
		sheet.readFromObject(this);
		
		for(Consumer<DataObject> listener : listeners)
			listener.accept(this);
	}

	public JPanel getEditor()
	{
		sheet.readFromObject(this);
		
		return sheet;
	}

	/**
	 * Adds the rows every data object has
	 */
	public void populateBeanInfo(BaseBeanInfo info)
	{
		info.addProperty("name");
	}

	public DBNode toDBNode()
	{
		DBNode node = new DBNode();
		
		node.setTagID("DataObject");
		
		node.setProperty("Name", name);
		
		return node;
	}

	public void fromDBNode(DBNode node)
	{
		name = node.getProperty("Name");
	}

	/**
	 * The stand-in draws nothing, so closing has nothing to release
	 */
	public void close()
	{
	}
}
