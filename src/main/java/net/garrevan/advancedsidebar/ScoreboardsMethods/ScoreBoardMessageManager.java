package net.garrevan.advancedsidebar.ScoreboardsMethods;

import net.garrevan.advancedsidebar.Formatter.decodeColors;
import net.garrevan.advancedsidebar.Formatter.prepareString;
import net.garrevan.advancedsidebar.ViewModel.ScoreboardStatus;
import net.garrevan.advancedsidebar.datas.SidebarPluginConfig;
import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.protocol.packet.ScoreboardDisplay;
import net.md_5.bungee.protocol.packet.ScoreboardObjective;
import net.md_5.bungee.protocol.packet.ScoreboardScore;

/**
 * Builds the three packet kinds for one sidebar page; every packet for page N uses the objective
 * name "ScorePage"+N, so they must stay in step.
 */
public class ScoreBoardMessageManager {

	//Read the sidebar config and create the Scores for the Scoreboard
	public static ScoreboardScore[] initScore(int Page, ProxiedPlayer p, Plugin plugin){
		SidebarPluginConfig config = new SidebarPluginConfig(plugin);
		ScoreboardStatus activ = new ScoreboardStatus();
		// Fixed at 100 slots; a page with more than 100 "%"-separated lines would overflow this
		// array.
		ScoreboardScore[] listOfScores = new ScoreboardScore[100];
		try {
			config.init();
		    // If the config fails to load, activ stays a fresh ScoreboardStatus and the page is
		    // built from its defaults.
		    activ = config.sideBarCollection.get(Page);
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}

		String finalText = prepareString.decodeString(activ.getText(), plugin,p);
		String[] readedText = null;

		// A null decode result falls back to the undecoded text, so placeholders stay unreplaced.
		if (finalText != null) {//if the textline text is not null make a array split and pick each piece as new textline
			readedText = finalText.split("%");
		} else {
			readedText = activ.getText().split("%");
		}

		// With one piece that piece becomes the single line.
		if (readedText.length <= 1) { //if the sidebar has no line just add one, else add the size of split Intervals
			ScoreboardScore score = new ScoreboardScore();
			score.setItemName(readedText[0]);
			score.setValue(1);
			score.setScoreName("ScorePage"+Page);
			score.setAction((byte) 0);
			listOfScores[0] = score;
		} else {
			for (int i = 0; i < readedText.length; i++) {
				ScoreboardScore score = new ScoreboardScore();
				score.setItemName(readedText[i]); //sets the raw text as score
				// Values run 20, 19, 18...; past 21 lines they go to zero and negative, and the
				// order still holds.
				score.setValue(20-i);             //score values count down from 20 so the lines keep their order
				// The score name must match the objective name or the client has no objective to
				// attach the score to.
				score.setScoreName("ScorePage"+Page); //Add the scoreboard name to the packet, thats important!
				score.setAction((byte) 0); 	
				listOfScores[i] = score;
			}
		}
		return listOfScores;
	}




	//Prepare the display that will be set as side bar
	public static ScoreboardDisplay initDisplay(int Page){
		ScoreboardDisplay display = new ScoreboardDisplay();
		// Position 1 is the sidebar slot.
		display.setPosition((byte)1);
		display.setName("ScorePage"+Page);
		return display;
	}




	//Read the sidebar config and prepare the Objectives
	public static ScoreboardObjective initObjective(int Page, Plugin plugin){
		SidebarPluginConfig config = new SidebarPluginConfig(plugin);
		ScoreboardStatus activ = new ScoreboardStatus();

		try {
			config.init();
			activ = config.sideBarCollection.get(Page);
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}
		String finalText = decodeColors.decodeColor(activ.getHeader());


		ScoreboardObjective objective = new ScoreboardObjective();
		objective.setName("ScorePage"+Page);
		objective.setValue(finalText);
		objective.setAction((byte) 0);
		return objective;
	}




	//Set the Objective Packet with mode to 1 to remove it from the player
	public static ScoreboardObjective removeObjective(int Page){
		ScoreboardObjective objective = new ScoreboardObjective();
		objective.setName("ScorePage"+Page);
		// Only the action byte matters for removal; the value text is not shown.
		objective.setValue("§4Players");
		// Action 1 removes the objective named above, together with its scores.
		objective.setAction((byte) 1);
		return objective;
	}
}
