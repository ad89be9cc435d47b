.layui-side-menu,.layadmin-pagetabs .layui-tab-title li:after,.layadmin-pagetabs .layui-tab-title li.layui-this:after,.layui-layer-admin .layui-layer-title,.layadmin-side-shrink .layui-side-menu .layui-nav>.layui-nav-item>.layui-nav-child{background-color:{{d.color.main}} !important;}
.layui-nav-tree .layui-this,.layui-nav-tree .layui-this>a,.layui-nav-tree .layui-nav-child dd.layui-this,.layui-nav-tree .layui-nav-child dd.layui-this a{background-color:{{d.color.selected}} !important;}
.layui-layout-admin .layui-logo{background-color:{{d.color.logo || d.color.main}} !important;}
{{# if(d.color.header){ }}
.layui-layout-admin .layui-header{background-color:{{ d.color.header }};}
{{# } }}
