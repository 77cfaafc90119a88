package com.beldatra.platform.util;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Methods used to set the listeners on the UI component.
 * All of the methods are static.
 */
public class ComponentEventListener {
	
	/**
	 * The module name.
	 */
	private static final String moduleName = "ComponentEventListener";
	
	/**
	 * Set the JavaScript on the component.
	 * Set the component event when mouse moved and clicked outside the progess or mouse enter the progess.
	 * <br>
	 * If the component is a container, this method will be called recursively on the components in it,
	 * until the components are not containers.
	 * @param comp component be setted event.
	 * @param applet main object(include the content panel)
	 * @param command javaScript function/method
	 */
	public static void setComponentEvent(Component comp, final JApplet applet, final String command){
		if(comp instanceof Button 
				|| comp instanceof JApplet 
				|| comp instanceof JFrame 
				|| comp instanceof JComponent
				|| comp instanceof JDialog){
			comp.addKeyListener(
				new KeyAdapter(){
					public void keyPressed(KeyEvent e){
						evalJS(applet, command);
					}
				}
			);
			comp.addMouseListener(
				new MouseAdapter(){
					public void mouseEntered(MouseEvent e){
						evalJS(applet, command);
					}

					public void mouseClicked(MouseEvent e){
						evalJS(applet, command);
					}
				}
			);
			comp.addMouseMotionListener(
				new MouseAdapter(){
					public void mouseEntered(MouseEvent e){
						evalJS(applet, command);
					}

					public void mouseMoved(MouseEvent e){
						evalJS(applet, command);
					}
				}
			);	
		}
		if(comp instanceof Container){
			Component[] comps = ((Container)comp).getComponents();
			for (int i = 0; i < comps.length; i++) {
				setComponentEvent(comps[i], applet, command);
			}
		}
	}
	
	/**
	 * Invoke the JS script. 
	 * Called by the component listeners set in setComponentEvent.
	 * 
	 * @param applet MMLWriter Content Panel
	 * @param command javaScript function/method
	 */
	public static void evalJS(JApplet applet, String command){
		JSObject win = null;
		
		try{
			//get the JS environment and object
			win = JSObject.getWindow(applet);
			if(win != null){
				//invoke the JS script
				win.call(command);
			}else{
				DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION, 
							moduleName, 
							"evalJS()", 
							"win is null, can not call command: " + command);
				
			}
		}catch(JSException e){
			DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION, 
						moduleName, 
						"evalJS()", 
						"can not call command: " + command + "-----" + e.getMessage());
		}
	} 
}
