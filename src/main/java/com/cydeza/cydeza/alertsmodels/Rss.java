/*
 * Gson model for the root rss object, holding the sioct text and a nested Channel; fields absent
 * from the input stay null. toString nests the channel's own output inside its block.
 */
package com.cydeza.cydeza.alertsmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * rss
 */
public class Rss implements Serializable{
  @SerializedName("sioct")
  private String sioct = null;

  @SerializedName("channel")
  private Channel channel = null;

 /**
   * Get sioct
   * @return sioct
  **/
  public String getSioct() {
    return sioct;
  }

  public void setSioct(String sioct) {
    this.sioct = sioct;
  }

 /**
   * Get channel
   * @return channel
  **/
  public Channel getChannel() {
    return channel;
  }

  public void setChannel(Channel channel) {
    this.channel = channel;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Rss {\n");
    
    sb.append("sioct: ").append(sioct).append("\n");
    sb.append("channel: ").append(channel).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
