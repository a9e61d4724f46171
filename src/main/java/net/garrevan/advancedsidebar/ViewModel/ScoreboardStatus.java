/*
 * Holds one sidebar entry as a Yamler config object: a header, a text body and a list of enabled
 * servers, with plain getters and setters for both strings.
 */
package net.garrevan.advancedsidebar.ViewModel;

import java.util.ArrayList;

import net.cubespace.Yamler.Config.Config;

public class ScoreboardStatus extends Config {

	private String header;
	private String Text;
    public ArrayList<String> enabledServers = new ArrayList<String>();

    public void setHeader(String header){
    	this.header = header;
    }
    
    public void setText(String Text){
    	this.Text = Text;
    }

    public String getHeader(){
    	return header;
    }
    
    public String getText(){
    	return Text;
    }
}
