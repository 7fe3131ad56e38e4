<?xml version="1.0" encoding="UTF-8"?>
<helpset version="2.0">
  <title>ZalmeVel-Handbuch</title>
  <maps>
    <homeID>neue_funktionen_in_version3_htm</homeID>
    <mapref location="Map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Inhalt</label>
    <type>javax.help.TOCView</type>
    <data>TOC.xml</data>
  </view>
</helpset>
