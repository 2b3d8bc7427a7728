package cvc;

import com.bigbrowncupboard.util.Logger;

import cvc.visualisations.Visualisation;

import java.util.ArrayList;

import processing.data.XML;

public class VisualisationManager{
	private Visualisation _visualisation;
	private static final String VISUALISATIONS_CLASS_PATH = "cvc.visualisations."; //package of the bundled visualisations
	
	protected int _index = -1; //the currently active index on the list, -1 is a default indicator of none loaded
	public ArrayList<VisualisationData> list = new ArrayList<VisualisationData>();
	private CVClient cvc; //parent class ref
	
	public VisualisationManager(CVClient cvc){
		this.cvc = cvc;
		add(cvc.applet.parseXML("<vis label='Default' classPath='cvc.visualisations.DefaultVisualisation' />"));
		activate(0); //load default visualisation
	}
	
	public void add(XML xml){
		Logger.print("\tVisualisations:add: " + xml.toString());
		//xml = //<vis default="1" label="Smoking" classPath="smokevis.SmokeVisualisation"/>
		list.add(new VisualisationData(list.size(), xml.getString("label"), xml.getString("classPath")));
	}
	
	public void selectNext(){
		Logger.print("Visualisations:selectNext:" + System.currentTimeMillis());
		activate((_index + 1) % getCount());
	}
	
	//0 index based
	public void activate(int index){
		Logger.print("Visualisations.activate " + index);
		if (index < 0 || index > getCount()-1) return;
		
		_index = index;	
		if (isVisualisationLoaded()){
			_visualisation.destroy();
			_visualisation = null;
		}
		visLoadComplete(); //todo register init	
		return;
	}
	
	//todo check loading and callback method from thread
	public boolean isVisualisationLoaded(){
		if (_visualisation != null) return true;
		return false;
	}
	
	private void visLoadComplete(){
		VisualisationData vis_obj = list.get(_index);
		Class<?> vis_class = null;
		
		//create class from string path
		try{
			Logger.print("make class of " + vis_obj.classPath);
			vis_class = Class.forName(vis_obj.classPath, false, getClass().getClassLoader());
			Logger.print("Class=" + vis_class.toString());
		}
		catch (ClassNotFoundException e){e.printStackTrace(); return;}
		
		try{
			initVisualisation(vis_class);
		}
		catch(InstantiationException e){e.printStackTrace();}
		catch(IllegalAccessException e){e.printStackTrace();}
	}
	
	private void initVisualisation(Class<?> vis_class) throws InstantiationException, IllegalAccessException{
		_visualisation = (Visualisation) vis_class.newInstance();//TODO make this allow constructor with cvc as a param
		_visualisation.name = vis_class.getSimpleName();
		
		_visualisation.init(cvc);
	}	
	
	public String getActiveName(){
		if (_visualisation == null) return "empty";
		return _visualisation.name;
	}
	
	public Visualisation getActive(){
		return _visualisation;
	}

	public int getCount(){
		return list.size();
	}
	
	public int getIndex(){
		return _index;
	}	
	
	@Override
	public String toString(){
		return "[VisualisationManager"
		+ " total=" + getCount()
		+ ", loaded=" + getIndex() + ":'" + getActiveName() + "'"
		+ "]";
	}
	
	//holds the pre loaded values of the construtor for calling new Visualisation instances for display
	private class VisualisationData{
		public int index;
		public String label;
		public String classPath;
		
		public VisualisationData(int index, String label, String classPath){
			this.index = index;
			this.label = label;
			this.classPath = classPath;
		}
	}
}
